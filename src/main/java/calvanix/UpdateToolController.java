/*
 * Drives the firmware upload window: the user refreshes the port list from the model, picks a .bin
 * file, selects a port and confirms, and the model then runs the upload on a worker thread. The
 * controller keeps no upload state of its own. It copies the chosen path and port into the shared
 * model, which must be supplied through setModel before any handler fires. Results reach the
 * window only through Platform.runLater.
 */
package calvanix;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import model.AutoPanModel;
import model.SerialPortBean;

import utilities.SerialPortNotFoundException;

public class UpdateToolController {
	
	/**
	 * Every handler except initialize dereferences this, so setModel must be called before the
	 * window is used.
	 */
	private AutoPanModel model;

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private Label lblResults;

    @FXML
    private ImageView imgLogo;

    @FXML
    private Button btnFind;

    @FXML
    private Button btnRefresh;

    @FXML
    private ListView<SerialPortBean> lstDevices;

    @FXML
    private TextField txtFirmware;

    @FXML
    private Button btnUpload;
    
    public void setModel(AutoPanModel model) {
    	this.model = model;
    }

    @FXML
    void doRefresh(ActionEvent event) {
    	// Each refresh builds a new list from a fresh scan and replaces the ListView items, so
    	// ports unplugged since the last press disappear.
    	ObservableList<SerialPortBean> porteSeriali = FXCollections.observableArrayList();
    	List<SerialPortBean> porte= model.getPorteSeriali();
    	for(SerialPortBean s:porte) {
    		porteSeriali.add(s);
    	}
    	lstDevices.setItems(porteSeriali);
    }

    @FXML
    void doFind(ActionEvent event) {
    	FileChooser fileChooser = new FileChooser();
		ExtensionFilter extFilter = new ExtensionFilter("Bin files (*.bin)", "*.bin");
	    fileChooser.getExtensionFilters().add(extFilter);
	    // With a null owner the dialog is unparented; on cancel it returns null and the previous
	    // path stays in the model and the field.
	    File file = fileChooser.showOpenDialog(null);
	    if(file!=null) {
		    String path = file.getPath();
		    model.setPathFile(path);
		    txtFirmware.setText(path);
	    }
    }

    @FXML
    void doUpload(ActionEvent event) throws InterruptedException {
      // The field text is used rather than the path stored by doFind, so a typed path also works;
      // isFile is false for empty text, a directory or a missing file.
      File f = new File(txtFirmware.getText());
      if(!f.isFile()) {
    	  Alert alert = new Alert(AlertType.WARNING);
		  alert.setTitle("ERROR");
		  alert.setHeaderText("Firmware not found");
		  alert.setContentText("Select the correct .bin file!");
		  alert.showAndWait();
		  txtFirmware.setText("");
		  txtFirmware.requestFocus();
		  lblResults.setText("");
		  return;
      }
      SerialPortBean porta = lstDevices.getSelectionModel().getSelectedItem();
      if(porta==null) {
    	  Alert alert = new Alert(AlertType.WARNING);
		  alert.setTitle("ERROR");
		  alert.setHeaderText("No valid device selected");
		  alert.setContentText("Select the AutoPan Serial Port (Press Refresh to update the list).");
		  alert.showAndWait();
		  lblResults.setText("");
		  return;
      }

      // Written just before the model reads them, so each upload starts from the selected port's
      // system name even if an earlier upload replaced the model's port id.
      model.setIdPorta(porta.getID());
      model.setPathFile(f.getPath());
      
      btnUpload.setDisable(true);
      setResults("Uploading...", Color.BLUE);
      Alert alerta = new Alert(AlertType.INFORMATION);
	  alerta.setTitle("ALERT");
	  alerta.setHeaderText("Uploading is about to begin. Do not disconnect your device.");
	  alerta.setContentText("Press OK to proceed to uploading!");
	  // The result is empty if the dialog closes without a button, so ifPresent runs nothing and
	  // no upload starts.
	  alerta.showAndWait().ifPresent(rs ->{
		  if(rs == ButtonType.OK) {
		// eseguiCmd sleeps and waits on an external process, and JavaFX controls may only change
		// on the FX thread, hence every update below goes through runLater.
		new Thread(() -> {//il caricamento non blocca la finestra
		try{
			boolean risultato = model.eseguiCmd();
			Platform.runLater(() -> {
			if(risultato) {//riuscito
				setResults("Done uploading!", Color.GREEN);
			}else {//fallito!!!
				setResults("Failed uploading!", Color.RED); 
			}
			});
		   }catch(IOException e) {//errore di scrittura
			   Platform.runLater(() -> {
			   Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText("Failed uploading!");
				alert.setContentText("Select the AutoPan Serial Port (Press Refresh to update the list).");
				alert.showAndWait();
				lblResults.setText("");
			   });
		   }catch(InterruptedException e) {//errore di thread ecc
			   Platform.runLater(() -> {
			   Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setContentText("Upload failed");
				alert.showAndWait();
				lblResults.setText("");
			   });
		   }catch(SerialPortNotFoundException e) {//Non trova la porta
			   Platform.runLater(() -> {
			   Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText("Communication interrupted with Device");
				alert.setContentText("Do not connect or disconnect USB devices during upload.");
				alert.showAndWait();
				lblResults.setText("");
			   });
		   }
			finally {
				   // Runs after success, failure or any caught error, so the button becomes usable
				   // again whenever the worker ends.
				   Platform.runLater(() -> btnUpload.setDisable(false));
			      }
		}).start();
		  }//fine if
	  });//chiusura lambda della conferma
	  // Runs on the FX thread before any runLater task from the worker, so it cannot undo the
	  // later re-enable: OK keeps the button disabled until the finally block frees it, while
	  // Cancel or closing the dialog re-enables it at once.
	  btnUpload.setDisable(alerta.getResult() == ButtonType.OK);//riabilitato a caricamento finito
    }
    
    /**
     * Sets text and colour together so each status carries its own colour, e.g. blue while
     * uploading, then green or red.
     */
    private void setResults(String text, Color colore) {
    	lblResults.setText(text);
    	lblResults.setTextFill(colore);
    }

    @FXML
    void initialize() {
        // Checked only with -ea; otherwise a missing lblResults fails at the font call below
        // instead.
        assert lblResults != null : "fx:id=\"lblResults\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert imgLogo != null : "fx:id=\"imgLogo\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert btnFind != null : "fx:id=\"btnFind\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert btnRefresh != null : "fx:id=\"btnRefresh\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert lstDevices != null : "fx:id=\"lstDevices\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert txtFirmware != null : "fx:id=\"txtFirmware\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        assert btnUpload != null : "fx:id=\"btnUpload\" was not injected: check your FXML file 'UpdateTool.fxml'.";
        lblResults.setFont(Font.font("Verdana", FontWeight.BOLD, 20));
        DropShadow ds = new DropShadow();
        ds.setOffsetY(3.0);
        ds.setColor(Color.color(0.7f, 0.7f, 0.7f));
        lblResults.setEffect(ds);
    }
}
