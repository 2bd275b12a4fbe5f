/*
 * Click handlers receiving a whole club player, or just a phone number or mail string.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse

interface PlayerListener {
    fun onClickPlayer(player: ClubsPlayerResponse.ClubPlayer)
    fun onClickPhone(phone: String)
    fun onClickMail(mail: String)
}
