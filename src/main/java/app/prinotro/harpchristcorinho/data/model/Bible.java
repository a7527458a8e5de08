/*
 * Serializable record of one verse: book name, chapter, verse number, subtitle, text, a favourite
 * flag and a selecionar flag, plus three string renderings built from them.
 */
package app.prinotro.harpchristcorinho.data.model;

import java.io.Serializable;

public class Bible implements Serializable {
    private int id;
    private String book;
    private int chapter;
    private int numverse;
    private String subtitle;
    private String verse;
    private int fav;
    private int selecionar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getNumverse() {
        return numverse;
    }

    public void setNumverse(int numverse) {
        this.numverse = numverse;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitulo) {
        this.subtitle = subtitulo;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    /**
     * Prefixes the record id, not numverse, followed by one space.
     */
    public String toVerse() {
        return id + " " + verse;
    }

    public int getSelecionar() {
        return selecionar;
    }

    public void setSelecionar(int selecionar) {
        this.selecionar = selecionar;
    }

    /**
     * Two lines. For example, id 5, verse "Text", book "John", chapter 3, numverse 16 gives
     * "5\tText\nJohn\t3:16".
     */
    public String toSearch() {
        return id + "\t" + verse + "\n" + book + "\t" + chapter + ":" + numverse;
    }

    public String toPassage() {
        return book + "\t" + chapter + ":" + numverse;
    }
}
