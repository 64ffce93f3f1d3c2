package unnamed;

/** Held by the onboarding device pickers; nothing of it is called. */
public class NavigationHelper {
}
