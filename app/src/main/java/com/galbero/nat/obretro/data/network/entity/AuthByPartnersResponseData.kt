/*
 * Wraps the partner session Tokens carried in a reply's data.
 */
package com.galbero.nat.obretro.data.network.entity

import com.galbero.nat.obretro.data.entity.Tokens

class AuthByPartnersResponseData(val tokens: Tokens)
