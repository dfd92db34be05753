/*
 * Callback contract that receives either a result item or an error message.
 */
package it.zalvodex.surfermobile.framework.api;

public interface ResultCallback<T> {

    void onSuccess(T item);

    void onFailure(final String error);
}
