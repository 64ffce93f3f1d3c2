package com.raizlabs.android.dbflow.structure;

// Stand-in for DBFlow 4, written for this project: a model that stores itself through its
// table's adapter.

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    /** What happened to a stored model, as DirectModelNotifier reports it. */
    public enum Action {
        INSERT,
        UPDATE,
        DELETE
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return adapter().save(this);
    }

    public long insert() {
        return adapter().insert(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }

    /** The same operations, run in order on the database's background thread. */
    public AsyncModel async() {
        return new AsyncModel();
    }

    public class AsyncModel {

        /** Queues the save; returns true once it is queued. */
        public boolean save() {
            FlowManager.runAsync(() -> adapter().save(BaseModel.this));
            return true;
        }
    }
}
