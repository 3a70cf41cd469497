/*
 * Builds every shared database, store and repository once when the process starts, and keeps them
 * on the single App reached through App.instance. onCreate opens three Room databases. It then
 * wires the URL source, session storage and resource provider into the remote clients and
 * repositories, so every repository sees the same database and session objects. Order matters:
 * urlSource and sessionStorage must exist before the repositories that take them, and
 * accountRepository before obretroRepository.
 */
package com.galbero.natbase

import android.app.Application
import androidx.room.Room
import app.catalog.storage.RoomCatalogRepository
import app.data.AccountRepository
import app.data.AppResourceProvider
import app.data.ContentRepository
import app.data.ContentRepositoryImpl
import app.data.MemoryCacheImpl
import app.data.PreferencesStore
import app.data.ResourceProvider
import app.data.SessionStorage
import app.data.UserRepository
import app.data.local.ContentRepositoryImpl as LocalContentRepositoryImpl
import app.obretro.ObretroRepository
import app.obretro.ObretroRepositoryImpl
import app.obretro2.ObretroService
import app.remote.DatabaseUrlSource
import app.remote.FeedbackRepository
import app.remote.RemoteDataSource
import app.remote.ServiceRepository
import app.remote.UrlSource
import app.vod.data.VodRepositoryImpl as VodLocalStoreImpl
import app.vod.repository.VodRepository
import app.vod.repository.VodRepositoryImpl
import app.vod2.VodRepository as VodNetwork
import com.galbero.nat.obretro.data.db.ObretroDatabase
import com.galbero.nat.vod.data.db.VodDatabase
import com.galbero.natbase.data.db.Database
import app.remote.UserRepository as UserNetwork

/**
 * The application: builds the databases, stores and repositories once, for the service locator
 * (app/core/AppServices.kt).
 */
class App : Application() {

    /**
     * Each field is set once in onCreate; reading one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: Database
        private set
    lateinit var urlSource: UrlSource
        private set
    lateinit var sessionStorage: SessionStorage
        private set
    lateinit var resourceProvider: ResourceProvider
        private set
    lateinit var contentRepository: ContentRepository
        private set
    lateinit var accountRepository: AccountRepository
        private set
    lateinit var obretroRepository: ObretroRepository
        private set
    lateinit var vodRepository: VodRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // Published before any field is built, so code that reads instance while onCreate is
        // running can find unset fields.
        instance = this

        // Room's build() does not open the file; the file opens on first DAO use, so this stays
        // cheap on the main thread.
        database = Room.databaseBuilder(this, Database::class.java, "natbase.db").build()
        val vodDatabase = Room.databaseBuilder(this, VodDatabase::class.java, "vod.db").build()
        val obretroDatabase = Room.databaseBuilder(this, ObretroDatabase::class.java, "obretro.db").build()

        urlSource = DatabaseUrlSource(database)
        sessionStorage = PreferencesStore(this)
        resourceProvider = AppResourceProvider(this)
        // One local repository is shared by contentRepository and accountRepository, so both read
        // the same stored content.
        val local = LocalContentRepositoryImpl(database)

        contentRepository = ContentRepositoryImpl(RemoteDataSource(this, urlSource), database, local, MemoryCacheImpl())
        accountRepository = UserRepository(
            UserNetwork(this, urlSource),
            ServiceRepository(this, urlSource),
            FeedbackRepository(this, urlSource),
            local,
            sessionStorage,
            resourceProvider
        )
        // Takes accountRepository and sessionStorage from above, so this must come after them.
        obretroRepository = ObretroRepositoryImpl(
            accountRepository,
            sessionStorage,
            ObretroService(this, urlSource, sessionStorage),
            RoomCatalogRepository(obretroDatabase),
            urlSource
        )
        vodRepository = VodRepositoryImpl(VodNetwork(this, urlSource), VodLocalStoreImpl(vodDatabase))
    }

    companion object {
        /**
         * JvmStatic lets Java call App.getInstance(); it stays null until onCreate runs.
         */
        @JvmStatic
        var instance: App? = null
            private set
    }
}
