/*
 * Starts the JavaFX window: loads UpdateTool.fxml from this package, gives its controller a new
 * AutoPanModel, then sets the title and shows the stage.
 */
package calvanix;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import model.AutoPanModel;

public class Main extends Application {

	@Override
	public void start(Stage primaryStage) throws Exception {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("UpdateTool.fxml"));
		Scene scene = new Scene(loader.load());
		// getController() returns the controller only after load() has run, so this order must
		// stay.
		UpdateToolController controller = loader.getController();
		controller.setModel(new AutoPanModel());
		primaryStage.setTitle("AutoPan Update Tool");
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
