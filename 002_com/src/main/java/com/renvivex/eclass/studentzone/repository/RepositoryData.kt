package com.renvivex.eclass.studentzone.repository

/**
 * Status plus optional payload. success and loading always have a null message and statusCode -1.
 */
data class RepositoryData<T>(
        val status: Status,
        val data: T?,
        val message: String?,
        val statusCode: Int = -1) {

    fun isError() = Status.ERROR == status

    fun isSuccess() = Status.SUCCESS == status

    fun isLoading() = Status.LOADING == status

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        /** The message of an error whose cause is the network (code -17), as the view models set it. */
        const val MSG_NETWORK_ERROR = "network_error"

        fun <T> success(data: T): RepositoryData<T> = RepositoryData(Status.SUCCESS, data, null)

        /**
         * An error may still carry data. statusCode is -1 unless it is given.
         */
        fun <T> error(msg: String, data: T? = null, statusCode: Int = -1) = RepositoryData(Status.ERROR, data, msg, statusCode)

        fun <T> loading(data: T? = null) = RepositoryData(Status.LOADING, data, null)
    }
}
