package calvanix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.SchedaAutoPan;
import model.SerialPortBean;

class MainTest {

	static Scene scena;

	@BeforeAll
	static void apriFinestra() throws Exception {
		Platform.startup(() -> {});
		scena = suFx(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			assertTrue(stage.isShowing());
			assertEquals("AutoPan Update Tool", stage.getTitle());
			return stage.getScene();
		});
	}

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
			assertTrue(lista.getItems().stream().allMatch(s -> s.getID().charAt(0) == 'c'), lista.getItems().toString());
		} finally {
			cu.destroy();
			tty.destroy();
		}
	}
}
