/*
 * Drives the real window end to end: JavaFX is started once, Main builds the shared scena on the
 * FX thread, and each test acts on the controls through suFx while simulated boards from
 * SchedaAutoPan provide serial ports. The tests check that the controls are present, that refresh
 * lists only cu ports, and that an upload through stubs/bossac shows a dialog and ends with Done
 * uploading.
 */
package calvanix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.AutoPanModel;
import model.SchedaAutoPan;
import model.SerialPortBean;

class MainTest {

	static Scene scena;

	@BeforeAll
	static void apriFinestra() throws Exception {
		// Starts the FX toolkit directly, since the test does not go through Application.launch;
		// it may be called only once per JVM.
		Platform.startup(() -> {});
		scena = suFx(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			assertTrue(stage.isShowing());
			assertEquals("AutoPan Update Tool", stage.getTitle());
			return stage.getScene();
		});
	}

	/**
	 * Runs azione on the FX thread and hands back its result or its exception through the future,
	 * waiting at most 30 seconds before get throws.
	 */
	static <T> T suFx(Callable<T> azione) throws Exception {
		CompletableFuture<T> risultato = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				risultato.complete(azione.call());
			} catch(Throwable t) {
				risultato.completeExceptionally(t);
			}
		});
		return risultato.get(30, TimeUnit.SECONDS);
	}

	@Test
	void laFinestraMostraIComandi() throws Exception {
		for(String id : new String[] {"#imgLogo", "#txtFirmware", "#btnFind", "#lstDevices", "#btnRefresh", "#btnUpload", "#lblResults"}) {
			assertNotNull(scena.lookup(id), id);
		}
		assertInstanceOf(ListView.class, scena.lookup("#lstDevices"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void refreshElencaSoloLePorteCu() throws Exception {
		Process cu = SchedaAutoPan.avvia("cu.autopan");
		Process tty = SchedaAutoPan.avvia("tty.autopan");
		try {
			ListView<SerialPortBean> lista = suFx(() -> {
				((Button) scena.lookup("#btnRefresh")).fire();
				return (ListView<SerialPortBean>) scena.lookup("#lstDevices");
			});
			assertTrue(lista.getItems().stream().anyMatch(s -> s.getID().equals("cu.autopan")), lista.getItems().toString());
			// Only the first character is checked, so any ID starting with c passes, while
			// tty.autopan must be absent.
			assertTrue(lista.getItems().stream().allMatch(s -> s.getID().charAt(0) == 'c'), lista.getItems().toString());
		} finally {
			cu.destroy();
			tty.destroy();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void uploadCaricaIlFirmwareScrittoNelCampoSenzaBloccareLaFinestra(@TempDir Path cartella) throws Exception {
		Path bin = Files.write(cartella.resolve("firmware.bin"), new byte[4096]);
		Process scheda = SchedaAutoPan.avvia("cu.autopan");
		try {
			Scene finestra = suFx(() -> {
				FXMLLoader loader = new FXMLLoader(Main.class.getResource("UpdateTool.fxml"));
				Scene s = new Scene(loader.load());
				AutoPanModel model = new AutoPanModel();
				model.setPathAggiornatore(new File("stubs/bossac").getAbsolutePath());
				((UpdateToolController) loader.getController()).setModel(model);
				((TextField) s.lookup("#txtFirmware")).setText(bin.toString());
				((Button) s.lookup("#btnRefresh")).fire();
				ListView<SerialPortBean> lista = (ListView<SerialPortBean>) s.lookup("#lstDevices");
				lista.getSelectionModel().select(lista.getItems().stream().filter(p -> p.getID().equals("cu.autopan")).findFirst().get());
				// Deferred with runLater so that suFx returns the scene first and the test can
				// watch the window during the upload.
				Platform.runLater(() -> ((Button) s.lookup("#btnUpload")).fire());
				return s;
			});
			Label esito = (Label) finestra.lookup("#lblResults");
			// Polls up to 100 times, 100 ms apart, for a window holding a dialog pane and presses
			// its OK button; the loop ends as soon as one has been pressed.
			for(int i = 0; i < 100 && !suFx(() -> Window.getWindows().stream().map(w -> (DialogPane) w.getScene().lookup(".dialog-pane"))
					.filter(d -> d != null).findFirst().map(d -> { ((Button) d.lookupButton(ButtonType.OK)).fire(); return true; }).orElse(false)); i++) {
				Thread.sleep(100);
			}
			// While the upload is still running, the label reads Uploading... and the button is
			// disabled, and this FX query still gets an answer.
			assertEquals("Uploading... true", suFx(() -> esito.getText() + " " + finestra.lookup("#btnUpload").isDisabled()));
			// Waits up to about 20 seconds for the label to change.
			for(int i = 0; i < 200 && suFx(esito::getText).equals("Uploading..."); i++) {
				Thread.sleep(100);
			}
			assertEquals("Done uploading! false", suFx(() -> esito.getText() + " " + finestra.lookup("#btnUpload").isDisabled()));
		} finally {
			scheda.destroy();
		}
	}
}
