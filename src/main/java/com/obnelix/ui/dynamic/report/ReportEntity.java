/*
 * Id and name pair; its CommonEntity type argument is a list of this class.
 */
package com.obnelix.ui.dynamic.report;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class ReportEntity extends CommonEntity<List<ReportEntity>> {
    public String id;
    public String name;
}
