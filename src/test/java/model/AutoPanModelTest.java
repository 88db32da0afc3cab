/*
 * Checks AutoPanModel.eseguiCmd against one simulated board on cu.autopan, started once for the
 * class, with stubs/bossac as the updater and a new random firmware file for each test: a valid
 * setup returns true, a missing file returns false and an unknown port throws.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utilities.SerialPortNotFoundException;

class AutoPanModelTest {

	static Process scheda;
	AutoPanModel model;
	@TempDir
	Path cartella;

	@BeforeAll
	static void avviaScheda() throws Exception {
		// Shared by all tests and destroyed in fermaScheda.
		scheda = SchedaAutoPan.avvia("cu.autopan");
	}

	@AfterAll
	static void fermaScheda() {
		scheda.destroy();
	}

	@BeforeEach
	void preparaModel() throws Exception {
		byte[] firmware = new byte[4096];
		new Random().nextBytes(firmware);
		Path bin = Files.write(cartella.resolve("firmware.bin"), firmware);
		model = new AutoPanModel();
		model.setPathAggiornatore(new File("stubs/bossac").getAbsolutePath());
		model.setPathFile(bin.toString());
		model.setIdPorta("cu.autopan");
	}

	@Test
	void caricaIlFirmwareSullaScheda() throws Exception {
		assertTrue(model.eseguiCmd());
	}

	@Test
	void fallisceSenzaFirmware() throws Exception {
		// This file is never written, so the failure comes from the missing firmware and not from
		// the port.
		model.setPathFile(cartella.resolve("mancante.bin").toString());
		assertFalse(model.eseguiCmd());
	}

	@Test
	void portaAssente() {
		model.setIdPorta("cu.missing");
		assertThrows(SerialPortNotFoundException.class, model::eseguiCmd);
	}
}
