package restricted

/** A media grid whose long press never starts select mode. */
interface SelectLockedFragment
