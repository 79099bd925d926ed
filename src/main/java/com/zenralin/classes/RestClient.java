package com.zenralin.classes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers for the answers of the app's web services.
 */
public class RestClient {

    /**
     * Reads the stream to its end as UTF-8 and closes it; lines are joined with "\n".
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
