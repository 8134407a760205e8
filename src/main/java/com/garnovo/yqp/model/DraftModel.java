package com.garnovo.yqp.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * An unsent chat text, stored by afinal under key "project_id-uid".
 */
@Table(name = "DraftModel")
public class DraftModel {
    @Id
    private int id;
    private String key;
    private String word;

    public void setKey(String key) {
        this.key = key;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
