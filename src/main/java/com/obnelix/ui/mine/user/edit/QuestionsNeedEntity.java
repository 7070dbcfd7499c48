/*
 * Bundles choice items with two int limits, both of which stay zero until set.
 */
package com.obnelix.ui.mine.user.edit;

import java.util.List;

public class QuestionsNeedEntity {
    public int size;//item 长度
    public int maxLength;//最大长度
    public List<QuestionChooseEntity> list;
}
