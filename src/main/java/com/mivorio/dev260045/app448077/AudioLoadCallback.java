/*
 * Handles the result of a stream status lookup for AudioService. A usable title replaces the
 * current item's title, refreshes the notification and broadcasts the change. Otherwise
 * backupTitle is tried, a failure is counted, and the retry interval is used. A new check is then
 * scheduled unless the failure count has reached the limit for the current network type, and
 * onStatusCheckFinished runs last in every case.
 */
package com.mivorio.dev260045.app448077;

final class AudioLoadCallback implements StreamStatusListener
{
    final AudioService service;

    AudioLoadCallback(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onStatusLoaded(String title, String backupTitle)
    {
        // The default delay is 10 seconds and is used when the configured poll interval is
        // shorter. A poll interval of 5000 ms keeps 10000; one of 30000 ms gives 30000.
        long nextCheckTime = 10 * 1000L;
        boolean isOnWifi = NetUtils.isOnWifi(service);

        long checkTime = isOnWifi ? AudioService.statusPollIntervalWifi : AudioService.statusPollIntervalMobile;
        if (checkTime >= 10 * 1000L)
        {
            nextCheckTime = checkTime;
        }
        // A title counts only when it is non-null, non-empty and not "unspecified" in any letter
        // case.
        if (title != null && !"".equals(title) && !"unspecified".equalsIgnoreCase(title))
        {
            // The item is rebuilt only when the title actually differs, so an unchanged title
            // triggers no notification update or broadcast. The builder copies every other field
            // from the current item.
            if (service.currentItem == null || !title.equals(service.currentItem.getTitle()))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.title = title;
                service.currentItem = builder.build();
                service.updateNotification(service.buildNotification());
                service.broadcastItemChanged();
            }
            // Runs on each usable title, including one that matches the current title.
            service.onStatusTitleFound();
        }
        else
        {
            if (backupTitle != null && !"".equals(backupTitle) && !"unspecified".equalsIgnoreCase(backupTitle))
            {
                if (service.currentItem == null || !backupTitle.equals(service.currentItem.getTitle()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.title = backupTitle;
                    service.currentItem = builder.build();
                    service.updateNotification(service.buildNotification());
                    service.broadcastItemChanged();
                }
            }
            // The failure count goes up whenever the primary title is unusable, even if the backup
            // title was applied.
            service.statusFailureCount++;
            if (isOnWifi)
            {
                nextCheckTime = AudioService.statusRetryIntervalWifi;
            }
            else
            {
                nextCheckTime = AudioService.statusRetryIntervalMobile;
            }
            // Retry delays are capped at 60 seconds, so a configured 90000 ms becomes 60000. They
            // are not raised to the 10-second floor used for the poll interval.
            if (nextCheckTime > 60000L)
            {
                nextCheckTime = 60000L;
            }
        }
        // Any pending check is cancelled before a new one may be scheduled.
        service.cancelStatusCheck();

        int maxRetries = isOnWifi ? AudioService.maxStatusRetriesWifi : AudioService.maxStatusRetriesMobile;
        // No further check is scheduled once the count reaches the limit. With a limit of 3, the
        // third failure stops the checks. Nothing here resets the count on success.
        if (service.statusFailureCount < maxRetries)
        {
            service.scheduleStatusCheck(service.currentItem.getUri(), nextCheckTime);
        }
        service.onStatusCheckFinished();
    }
}
