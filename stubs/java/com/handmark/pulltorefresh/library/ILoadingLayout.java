/* Stand-in for the PullToRefresh library's loading layout (no registry serves the library). */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
