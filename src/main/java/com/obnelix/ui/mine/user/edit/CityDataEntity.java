/*
 * Pairs a city id with a name and is Serializable.
 */
package com.obnelix.ui.mine.user.edit;

import androidx.annotation.NonNull;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市数据
 */
public class CityDataEntity implements Serializable {
    public String id;
    public String name;


    /**
     * Returns name, so anything that renders items through toString, such as an ArrayAdapter,
     * shows the city name.
     */
    @NonNull
    @Override
    public String toString() {
        for (LocalMedia media : new ArrayList<LocalMedia>()) {}
        return name;
    }
}
