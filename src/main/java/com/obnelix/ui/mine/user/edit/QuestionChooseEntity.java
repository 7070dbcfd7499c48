/*
 * Pairs an option name with a checked flag; the no-argument constructor leaves isCheck false and
 * name null.
 */
package com.obnelix.ui.mine.user.edit;

public class QuestionChooseEntity {
    public QuestionChooseEntity() {
    }

    public QuestionChooseEntity(boolean isCheck, String name) {
        this.isCheck = isCheck;
        this.name = name;
    }

    public boolean isCheck;
    public String name;

}
