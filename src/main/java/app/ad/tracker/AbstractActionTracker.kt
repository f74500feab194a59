/*
 * Declares an abstract base that implements ActionTracker and adds no members.
 */
package app.ad.tracker

import com.zendelia.visx.sdk.adview.tracker.ActionTracker

abstract class AbstractActionTracker: ActionTracker
