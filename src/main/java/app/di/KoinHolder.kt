package app.di

interface KoinHolder {
    fun getKoin(): org.koin.core.a_2
}
