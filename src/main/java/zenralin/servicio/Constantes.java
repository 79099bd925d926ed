package zenralin.servicio;

/**
 * Values shared by the app's screens.
 */
public class Constantes {

    /** The ad unit of the banners on the storage screens. */
    public static final String ADSMOB_ID = "ca-app-pub-0000000000000000/0000000000";
}
