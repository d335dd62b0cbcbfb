/*
 * Carries one plate and its fines flag. NegoWebServices fills both fields from each JSON element.
 * Until it is set, status stays false.
 */
package app.details.multaschile.DTO;

/**
 * A vehicle as the fines web service tells of it: its plate and whether it has fines.
 */
public class Vehiculos {

    private String patente;
    private boolean status;

    public String getPatente() {
        return patente;
    }

    public void setPatente(String patente) {
        this.patente = patente;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
