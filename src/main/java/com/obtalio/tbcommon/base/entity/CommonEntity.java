package com.obtalio.tbcommon.base.entity;

import java.io.Serializable;

/**
 * The envelope with its payload: data is an object or a list, depending on T. The converter drops
 * an empty {} / [] / "" data, so data may be null.
 */
public class CommonEntity<T> extends BaseEntity implements Serializable {

    public T data;
}
