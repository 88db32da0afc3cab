package model;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Avvia stubs/autopan-device (la scheda AutoPan simulata) su /dev/NOME e attende che la porta compaia.
 */
public class SchedaAutoPan {

	public static Process avvia(String nome) throws Exception {
		Process p = new ProcessBuilder("stubs/autopan-device", nome).inheritIO().start();
		File porta = new File("/dev/" + nome);
		// Waits at most 50 × 100 ms = 5 s and returns the process even if the port never appears.
		for(int i = 0; i < 50 && !porta.exists(); i++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		return p;
	}
}
