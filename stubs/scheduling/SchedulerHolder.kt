// Stand-in for RxJava's Schedulers under its shrunk name (scheduling.SchedulerHolder): the computation scheduler.
package scheduling

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

object SchedulerHolder {
    val DEFAULT: Scheduler = Schedulers.computation()
}
