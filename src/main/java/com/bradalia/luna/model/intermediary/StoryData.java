package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one story, keyed by storyID.
 */
public class StoryData extends BaseModel {
    public String storyID;
}
