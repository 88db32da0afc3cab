/*
 * Holds the updater path, firmware path and port id for one upload, and runs it. eseguiCmd first
 * asks the port manager to reset the board into bootloader mode, which may replace the stored port
 * id. It then launches the updater with that port and file and judges success from the combined
 * output.
 */
package model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import utilities.SerialPortManager;
import utilities.SerialPortNotFoundException;

public class AutoPanModel {
	
	private SerialPortManager connectionManager;//gestore delle porte seriali
	//stringhe di controllo e comando
	private String pathAggiornatore;
	private String pathFile;
	private String IDPorta;
	
	public AutoPanModel() {
		File aggiornatore = new File("/Library/ShooTools/Resources/bossac");
		pathAggiornatore = aggiornatore.getAbsolutePath();
		connectionManager = new SerialPortManager();
	}

	public String getPathAggiornatore() {
		return pathAggiornatore;
	}

	public void setPathAggiornatore(String pathAggiornatore) {
		this.pathAggiornatore = pathAggiornatore;
	}

	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getIdPorta() {
		return IDPorta;
	}

	public void setIdPorta(String idPorta) {
		this.IDPorta = idPorta;
	}

	public  List<SerialPortBean> getPorteSeriali(){
		return connectionManager.getPorteSeriali();
	}
	
	private void apriChiudi() throws IOException, InterruptedException, SerialPortNotFoundException {
		// The manager returns the port name seen after the reset, so IDPorta is overwritten and
		// the command built next targets that name.
		this.IDPorta = connectionManager.bootloaderMode(IDPorta);
	}
	
	public boolean eseguiCmd() throws IOException, InterruptedException,SerialPortNotFoundException{
		//prima operazione da svolgere:bootloader mode
		apriChiudi();
		String testo ="";
		String[] comando = componiComando();
		for(int i =0; i<comando.length;i++) {
			// Prints the arguments back to back with no separators, for console tracing only.
			System.out.print(comando[i]);
		}
		Process p = Runtime.getRuntime().exec(componiComando());
		InputStream risposta = p.getInputStream();
		BufferedReader lettore = new BufferedReader(new InputStreamReader(risposta));
		String line="";
		while((line = lettore.readLine())!=null) {
			// Lines are joined without separators, so the success marker must lie within one line;
			// stdout is drained completely before stderr is read.
			testo = testo + line;
		}
		lettore.close();
		risposta.close();
		
		InputStream errori = p.getErrorStream();
		BufferedReader leggiErrori = new BufferedReader(new InputStreamReader(errori));
		String riga="";
		while((riga = leggiErrori.readLine())!=null) {
			testo = testo + riga;
		}
		errori.close();
		leggiErrori.close();
		
		if(testo.contains("CPU reset.")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private String[] componiComando() throws IOException {
		return new String[] {pathAggiornatore,"-i", "-d", "--port="+IDPorta,"-U", "true","-i","-e","-w","-v", pathFile,"-R"}; 
	}
}
