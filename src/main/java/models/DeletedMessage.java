package models;

/**
 * One kept WhatsApp message. id holds the package it came from, type is null, "EDIT" or
 * "DELETE", and originalText holds the replaced text of an edit.
 */
public class DeletedMessage {

    public String id;
    public String sender;
    public String text;
    public String time;
    public String type;
    public String originalText;

    public DeletedMessage(String id, String sender, String text, String time, String type, String originalText) {
        this.id = id;
        this.sender = sender;
        this.text = text;
        this.time = time;
        this.type = type;
        this.originalText = originalText;
    }
}
