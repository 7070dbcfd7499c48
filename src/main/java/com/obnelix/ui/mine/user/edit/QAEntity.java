/*
 * Holds one question together with its list of answers.
 */
package com.obnelix.ui.mine.user.edit;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class QAEntity extends CommonEntity<List<QAEntity>> {

    public String id;
    public String question;
    public List<String> answer;

    /**
     * Builds a brace-wrapped summary in which answer uses the List's own toString, e.g. {id='3',
     * question='q', answer=[a, b]}; a null id prints as 'null'.
     */
    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", question='" + question + '\'' +
                ", answer=" + answer +
                '}';
    }
}
