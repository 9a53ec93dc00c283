/*
 * Lists tappable UI actions to track, each constant carrying a string key equal to its own name in
 * lowercase.
 */
package ro.cylavel.utilities.tracker

enum class TrackerEvent(val key: String) {
    TAP_ADAUGA_ANUNT("tap_adauga_anunt"),
    TAP_AUTENTIFICARE("tap_autentificare"),
    TAP_POSTEAZA_ANUNT("tap_posteaza_anunt"),
    TAP_CAUTA("tap_cauta"),
    TAP_FAVORITE("tap_favorite"),
    TAP_MESAJE("tap_mesaje"),
    TAP_CONTUL_MEU("tap_contul_meu"),
    TAP_ANUNTURILE_MELE("tap_anunturile_mele"),
    TAP_CREDIT_PLATI("tap_credit_plati"),
    TAP_TEL_ANUNT("tap_tel_anunt"),
    TAP_SUNA("tap_suna"),
    TAP_MESAJ("tap_mesaj")
}
