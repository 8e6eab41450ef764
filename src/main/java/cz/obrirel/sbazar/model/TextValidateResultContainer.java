/*
 * Holds the outcome of a text check: whether it passed, and the word that caused a failure.
 */
package cz.obrirel.sbazar.model;

public class TextValidateResultContainer {
    public boolean success;
    public String problemWord;

    @Override
    public String toString() {
        return "TextValidateResultContainer{" +
                "success=" + success +
                ", problemWord='" + problemWord + '\'' +
                "} " + super.toString();
    }
}
