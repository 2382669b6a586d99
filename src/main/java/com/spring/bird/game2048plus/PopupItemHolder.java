/*
 * Caches the label TextView of one popup menu row so it can be reused.
 */
package com.spring.bird.game2048plus;

import android.widget.TextView;

final class PopupItemHolder {
    TextView label;
    final PopupMenuAdapter adapter;

    PopupItemHolder(PopupMenuAdapter adapter) {
        this.adapter = adapter;
    }
}
