package utilities;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.SerialPortBean;

/**
 * Classe appositamente pensata per la gestione delle Porte Seriali. Si pensi a: lista delle porte connesse, attivazione del bootloader.
 */
public class SerialPortManager {
	
	/**
	 * Metodo che restituisce la lista delle porte seriali disponibili in formato SerialPortBean
	 */
	public List<SerialPortBean> getPorteSeriali(){
		
		SerialPort[] porte = SerialPort.getCommPorts();
		List<SerialPortBean> nomiPorte = new ArrayList<SerialPortBean>();
		for(int i=0;i<porte.length;i++) {
			SerialPort porta = porte[i];
			if(daConsiderare(porta)) {
				nomiPorte.add(new SerialPortBean(porta.getDescriptivePortName(),porta.getSystemPortName()));
			}
		}
		return nomiPorte;
	}
	
	private List<String> getPorte(){
		SerialPort[] porte = SerialPort.getCommPorts();
		List<String> nomiPorte = new ArrayList<String>();
		for(int i=0;i<porte.length;i++) {
			SerialPort porta = porte[i];
			if(daConsiderare(porta)) {
				nomiPorte.add(porta.getSystemPortName());
			}
		}
		return nomiPorte;
	}
	
	private SerialPort findPortByID(String IDPorta) {
		SerialPort[] porte = SerialPort.getCommPorts();
		SerialPort porta=null;
		for(int i=0;i<porte.length;i++) {
			// Names are compared exactly; null is returned when no port matches.
			if(porte[i].getSystemPortName().equals(IDPorta)) {
				porta =porte[i];
			}
		}
		return porta;
	}
	
	private void bootloader(String IDPorta) throws InterruptedException,SerialPortNotFoundException{
		SerialPort p = findPortByID(IDPorta);
		if(p==null) {
			throw new SerialPortNotFoundException();
		}
		p.openPort();
		// Opening at 1200 baud and then closing is the signal this method uses to put the device
		// into its bootloader. It is sent twice, with 200 ms pauses so the port settles.
		p.setComPortParameters(1200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		TimeUnit.MILLISECONDS.sleep(200);
		p.closePort();
		TimeUnit.MILLISECONDS.sleep(200);
		p.openPort();
		p.setComPortParameters(1200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		TimeUnit.MILLISECONDS.sleep(200);
		p.closePort();
		TimeUnit.MILLISECONDS.sleep(200);
	}
	
	public String bootloaderMode(String portID) throws IOException, InterruptedException,SerialPortNotFoundException {
		//primo passo fare la differenza tra le porte seriali disponibili
		List<String> precedenti = getPorte();
		//bootloader
		bootloader(portID);
		//attesa un momento
		TimeUnit.MILLISECONDS.sleep(3000);
		//seconda operazione
		List<String> successive = getPorte();
		//prima controlla che siano di uguale dimensione
		//se sono di diversa dimensione è avvenuta una connessione/disconnessione non
		//prevista (in teoria)
		if(precedenti.size() != successive.size()) {
			throw new SerialPortNotFoundException("Porta Seriale non trovata! Non connettere o disconnettere porte seriali durante l'esecuzione");
		}
		// With equal list sizes, one new name means the device came back under it, e.g. before
		// [cu.a, cu.b], after [cu.a, cu.c] gives cu.c.
		List<String> nuove = differenze(precedenti,successive);
		if(nuove.size()==1) {
			return nuove.get(0);
		}
		else if(nuove.size()==0) {
			//la porta in bootloader può aver mantenuto lo stesso nome
			if(successive.contains(portID)) {
				// No new name and the old one still present: the device kept its name across the
				// reset.
				return portID;
			}else {
				throw new SerialPortNotFoundException("Porta Seriale non trovata! Non connettere o disconnettere porte seriali durante l'esecuzione");

			}
		}
		else {
			throw new SerialPortNotFoundException("Porta Seriale non trovata! Non connettere o disconnettere porte seriali durante l'esecuzione");

		}
	}
	
	private List<String> differenze(List<String> vecchia, List<String> nuova){
		List<String> diverse = new ArrayList<String>();
		// Keeps the order of nuova; names present in both lists are dropped.
		for(String s: nuova) {
			if(!vecchia.contains(s)) {
				diverse.add(s);
			}
		}
		return diverse;
	}
	
	/**
	 *il metodo decide se la porta è da considerare:
	 *solo le porte il cui nome di sistema inizia con 'c'.
	 */
	private boolean daConsiderare(SerialPort porta) {
		String ID = porta.getSystemPortName();
		// Only names starting with lowercase 'c' are listed; an empty name would throw here.
		if(ID.charAt(0)=='c') {
			return true;
		}
		else
			return false;
	}

}
