package kotlin.jvm.internal

class f0_2 : l7.m_2 {
    companion object a_2 {
        /**
         * Invariant parameters get no prefix; an OUT parameter named T gives "out T".
         */
        fun a(typeParameter: l7.m_2): String = buildString {
            when (typeParameter.m()) {
                l7.p_2.IN -> append("in ")
                l7.p_2.OUT -> append("out ")
                else -> {}
            }
            append(typeParameter.name)
        }
    }

}
