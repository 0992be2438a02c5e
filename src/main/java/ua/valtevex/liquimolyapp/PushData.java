/*
 * Holds a push message's id and text, both null until set.
 */
package ua.valtevex.liquimolyapp;

public class PushData {
    public String id;
    public String text;

    public PushData() {
        id = text = null;
    }
}
