package old.com.crashlog;

// CrashLogService's binder (its ServiceBinder); the cloned apps bind it to keep the service alive.
interface ILBService {
    void ping();
}
