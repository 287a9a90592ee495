/*
 * A plain holder whose public fields are set by the constructor in argument order and may be
 * changed later. MessageStore maps each field to a JSON key of the same name and back, except
 * packageName, which is kept under the key id.
 */
package models;

/**
 * One kept WhatsApp message. packageName holds the app it came from, type is null, "EDIT" or
 * "DELETE", and originalText holds the replaced text of an edit.
 */
public class DeletedMessage {

    public String packageName;
    public String sender;
    public String text;
    public String time;
    public String type;
    public String originalText;

    public DeletedMessage(String packageName, String sender, String text, String time, String type, String originalText) {
        this.packageName = packageName;
        this.sender = sender;
        this.text = text;
        this.time = time;
        this.type = type;
        this.originalText = originalText;
    }
}
