/*
 * Plain holder of three strings: cap, book and adv.
 */
package app.prinotro.harpchristcorinho.data.model;

public class Book {
    private String cap;
    private String book;
    private String adv;

    /**
     * adv must contain a dash. For "12-3", adv becomes "12" and cap becomes "3", and anything
     * after a second dash is dropped. Without a dash, the [1] index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Book(String book, String adv) {
        this.book = book;
        cap = adv.split("-")[1];
        this.adv = adv.split("-")[0];
    }

    public Book() {
    }

    public Book(String book, String adv, String cap) {
        this.book = book;
        this.cap = cap;
        this.adv = adv;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getAdv() {
        return adv;
    }

    public void setAdv(String adv) {
        this.adv = adv;
    }
}
