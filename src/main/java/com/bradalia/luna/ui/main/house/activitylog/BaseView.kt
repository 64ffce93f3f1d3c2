package com.bradalia.luna.ui.main.house.activitylog

// View Interface for MVP. Primarily just a generic requirement for all Views to hold a Presenter
interface BaseView<T> {
    /**
     * Each view holds its presenter; T is the matching Presenter type.
     */
    fun setPresenter(presenter: T)
}
