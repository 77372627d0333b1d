package com.ZalteZa.model;

import com.androidquery.callback.AjaxCallback;

/**
 * Callback of a model request; the model subclasses it per request and overrides callback().
 */
public class BeeCallback<T> extends AjaxCallback<T> {
}
