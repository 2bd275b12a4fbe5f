/*
 * Holds a list of teams, each with its competitions, uniform sets and string flags that read as
 * true only when exactly "1". Team clones get their own Uniform copies.
 */
package com.velvenex.misquadclub.model.pojos

class TeamsResponse : RestBaseObject() {
  var teams: List<Team> = mutableListOf()

  class Team : Cloneable {
    var idEquipo: Long = 0
    var nombreEquipo = ""
    var categoria = ""
    var subcategoria = ""
    var sexo = ""
    var strCompeticion = ""
    var triptico: String? = null
    var tripticoNacional: String? = null
    var competiciones: List<Competition>? = null
    var competiciones_nacionales: String? = null
    var uniforms: List<Uniform> = mutableListOf()
    var national_enabled = ""
    var id_temporada = ""
    var validado: Int? = null

    // Requires competiciones to be non-null, since !! throws otherwise; two competitions named A
    // and B yield "- A \n- B \n", and an empty list yields an empty string.
    val competitionListStr: String
      get() {
        var competitionListStr = ""
        for (competition in competiciones!!) {
          competitionListStr += "- " + competition.nombreComp + " \n"
        }
        return competitionListStr
      }

    fun playsInNationalCompetitions(): Boolean {
      // Null or any value but "1" counts as false.
      return competiciones_nacionales == "1"
    }

    fun isNationalEnabled(): Boolean {
      return national_enabled == "1"
    }

    // super.clone copies fields shallowly, so competiciones stays shared; only uniforms is
    // replaced by a list of per-item clones.
    public override fun clone(): Team {
      val clonedUniforms = mutableListOf<Uniform>()
      uniforms.forEach { clonedUniforms += it.clone() }
      return (super.clone() as Team).apply { uniforms = clonedUniforms }
    }
  }

  class Competition {
    var idComp: Long = 0
    var nombreComp = ""
  }

  class Uniform : Cloneable {
    var position: String? = null
    var shirt_1: String? = null
    var shirt_2: String? = null
    var shorts_1: String? = null
    var shorts_2: String? = null
    var goalkeeper_shirt_1: String? = null
    var goalkeeper_shirt_2: String? = null
    var goalkeeper_shorts_1: String? = null
    var goalkeeper_shorts_2: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Uniform {
      return super.clone() as Uniform
    }
  }
}
