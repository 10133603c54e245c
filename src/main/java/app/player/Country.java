/*
 * Holds one list entry as public mutable fields that other code reads and changes in place, such
 * as status once an anthem file appears.
 */
package app.player;

/**
 * One country of the list. Status 0 means its anthem still has to be downloaded, 1 that it is
 * ready to play.
 */
public class Country {
    public String continent, name, abbreviation, flagPath, audioPath, textPath;
    /**
     * The tests also set 2, which shows the row's button as downloading.
     */
    public int status;

    public Country(String continent, String name, String abbreviation, String flagPath, String audioPath, String textPath, int status) {
        this.continent = continent;
        this.name = name;
        this.abbreviation = abbreviation;
        this.flagPath = flagPath;
        this.audioPath = audioPath;
        this.textPath = textPath;
        this.status = status;
    }
}
