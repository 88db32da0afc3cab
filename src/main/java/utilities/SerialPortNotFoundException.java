/*
 * Checked exception raised when the device's serial port cannot be found.
 */
package utilities;

public class SerialPortNotFoundException extends Exception {

	public SerialPortNotFoundException() {}
	public SerialPortNotFoundException(String messaggio) {
		super(messaggio);
	}
	private static final long serialVersionUID = -3930863777894120770L;
}
