package com.bradalia.luna.ui.main.house.activitylog

// Lifecycle Interface that can be applied to Presenters
interface BasePresenter {
    /**
     * Lifecycle entry point; the doorbell detail Presenter adds a matching stop().
     */
    fun start()
}
