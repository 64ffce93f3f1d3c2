package unnamed

/** The lock setup flow that a picked device leads to. */
enum class LockFlowType { YALE_LOCK_FLOW, EMTEK_LOCK_FLOW }
