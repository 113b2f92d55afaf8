package com.dalvovex.networkapi.api;

import io.reactivex.Observer;

/**
 * The two callbacks every screen implements for a request (see ApiSubscriber, which calls them).
 * Declared in Java on purpose: their parameters are platform types in Kotlin, and the screens
 * override them with either nullability, e.g. {@code onFailure(t: ApiException)} in some files and
 * {@code onFailure(t: ApiException?)} in others, {@code onSuccess(t: BaseResponse<X>)} and
 * {@code onSuccess(t: BaseResponse<X>?)}. A Kotlin declaration would accept only one of each.
 *
 * @param <T> the answer type (usually BaseResponse of the payload)
 * @param <E> the failure type (ApiException)
 */
public abstract class ApiCallbacks<T, E extends Throwable> implements Observer<T> {

    /** The server answered; for BaseResponse answers check isSuccess / data. */
    public abstract void onSuccess(T t);

    /** The request failed without a usable answer (HTTP error, unreadable answer, refused token). */
    public abstract void onFailure(E t);
}
