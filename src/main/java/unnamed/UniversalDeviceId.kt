package unnamed

/** The server's universal ids (or id prefixes) of the device kinds the picker tells apart. */
enum class UniversalDeviceId(val value: String) {
    MARS1("mars1"), MARS2("mars2"), HYDRA("hydra"), MERCURY("mercury"), VENUS("venus"),
    CORONADO("coronado"), NIX("nix"), WINDOW_ACTUATOR_HUB("window-actuator-hub"),
    EMTEK("emtek"), UNITY("unity"), UNITY2("unity2"), EMTEKDEVPICKERV2("emtek-v2")
}
