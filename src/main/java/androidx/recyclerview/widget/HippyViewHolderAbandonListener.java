package androidx.recyclerview.widget;

import com.tencent.grobot_hippy.mtt.hippy.views.hippylist.HippyRecyclerViewHolder;

/**
 * Callback interface that listens for hippy viewholder's abandon.
 *
 */
public interface HippyViewHolderAbandonListener {
  /**
   * Called when a view holder is abandoned.
   *
   * @param holder The abandoned viewholder
   */
  public void onViewHolderAbandoned(HippyRecyclerViewHolder holder);
}
