/* Stand-in for the ActiveAndroid ORM bundled with the framework: DELETE FROM a model's table. */
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
