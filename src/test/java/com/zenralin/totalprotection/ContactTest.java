/*
 * Sends the contact form to a local HTTP server and checks the fields it receives. It also checks
 * that an HTML page answered with status 200 is not reported as sent, and that an empty comment
 * stops the send before any task starts.
 */
package com.zenralin.totalprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zenralin.classes.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import server.StandInServer;

public class ContactTest extends AppTestBase {

    private StandInServer server;
    private Contacto contact;

    @Before
    public void openContact() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = StandInServer.start(0);
        // The address is stored before the screen opens. The second test replaces it afterwards,
        // so the screen must read it when sending.
        Util.SavePreferences("KEY_URL_CONTACTO",
                "http://127.0.0.1:" + server.port() + "/ws_setContacto.php", main);
        contact = open(R.id.buttonContact, Contacto.class);
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so the port is released.
        server.stop();
    }

    @Test
    public void messageArrivesWithTheFieldsTheFormSends() throws Exception {
        field(contact, R.id.editTextNombreContacto_contacto, "Ana");
        field(contact, R.id.editTextCorreo_Contacto, "ana@mail.test");
        field(contact, R.id.editTextPais_contacto, "uy");
        field(contact, R.id.editTextComentario_contacto, "Hello there");
        contact.findViewById(R.id.buttonSend_contacto).performClick();
        // The send runs off the main thread, and await idles the main looper until the screen
        // finishes.
        await(() -> contact.isFinishing());
        assertEquals(contact.getString(R.string.the_message_was_send), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.messages.get(0);
        // Name, country and message arrive upper-cased, the mail address arrives unchanged, and
        // the date is today's in yyyy-MM-dd form.
        assertEquals("ANA", sent.get("datos_nombre"));
        assertEquals("ana@mail.test", sent.get("datos_mail"));
        assertEquals("UY", sent.get("datos_pais"));
        assertEquals("HELLO THERE", sent.get("datos_mensaje"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.get("datos_fecha"));
        assertEquals(contact.getPackageName(), sent.get("datos_appname"));
    }

    @Test
    public void anErrorPageIsNotTakenForSent() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and an HTML body, so success cannot be judged by the
        // status alone.
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        Util.SavePreferences("KEY_URL_CONTACTO", "http://127.0.0.1:" + page.getAddress().getPort() + "/", main);
        field(contact, R.id.editTextNombreContacto_contacto, "Ana");
        field(contact, R.id.editTextCorreo_Contacto, "ana@mail.test");
        field(contact, R.id.editTextComentario_contacto, "Hello there");
        contact.findViewById(R.id.buttonSend_contacto).performClick();
        // The screen still closes after this answer, and only the toast tells the two outcomes
        // apart.
        await(() -> contact.isFinishing());
        page.stop(0);
        assertNotEquals(contact.getString(R.string.the_message_was_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCommentIsMarkedAndNothingIsSent() throws Exception {
        EditText name = field(contact, R.id.editTextNombreContacto_contacto, "Ana");
        field(contact, R.id.editTextCorreo_Contacto, "ana@mail.test");
        EditText comment = field(contact, R.id.editTextComentario_contacto, "");
        contact.findViewById(R.id.buttonSend_contacto).performClick();
        // Only the empty field is marked, and the filled name carries no error.
        assertNull(name.getError());
        assertEquals(contact.getString(R.string.required_field), comment.getError());
        assertEquals(contact.getString(R.string.complete_all_field_to_continue), ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
        // No dialog is shown, so validation stopped the send before any sending task started.
        assertNull("no sending task started", ShadowDialog.getLatestDialog());
    }
}
