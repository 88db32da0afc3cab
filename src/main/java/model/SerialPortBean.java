package model;

/**
 * Porta seriale come mostrata nella lista: descrizione e nome di sistema (ID).
 */
public class SerialPortBean {
	
	private String descrizione;
	private String ID;//nome di sistema, es. cu.usbmodem1411
	
	public SerialPortBean(String descrizione, String ID) {
		this.descrizione = descrizione;
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}

	@Override
	public String toString() {
		// The list shows this text, so both description and system name stay visible.
		return descrizione + " (" + ID + ")";
	}
}
