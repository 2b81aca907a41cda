/*
 * Job run by the periodic schedule set in MyApplication; each run starts ServiceAccessibility and
 * ServiceCopy without a start_style, so their monitoring flag is left as it is.
 */
package com.wy.copy.huawei;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService
{
  @Override
  public boolean onStartJob(JobParameters params)
  {
    // 启动后台服务
    startService(new Intent(this, ServiceAccessibility.class));
    startService(new Intent(this, ServiceCopy.class));
   
    // False tells the scheduler the work finished inside this call.
    return false;
  }
  
  @Override
  public boolean onStopJob(JobParameters params)
  {
    // False asks the scheduler not to retry this run if it is stopped.
    return false;
  }
}
