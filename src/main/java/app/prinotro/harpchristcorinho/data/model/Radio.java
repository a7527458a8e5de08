/*
 * Two static strings shared by the whole process, used without instances.
 */
package app.prinotro.harpchristcorinho.data.model;

public class Radio {
    public static String radio;
    public static String url;
}
