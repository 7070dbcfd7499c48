/*
 * Holds one question with its type and answer, its option strings, and a separate list of
 * QuestionChooseEntity choices.
 */
package com.obnelix.ui.mine.user.edit;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class QuestionsEntity extends CommonEntity<List<QuestionsEntity>> {
    public String id; //id
    public String ans; //答案
    public String question; //问题
    public String type; //问题类型
    public List<String> options; //选项可选数组
    public List<QuestionChooseEntity> list; //选择的集合

}
