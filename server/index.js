// Starts Parse Server for the app: PostgreSQL with PostGIS for data, files on disk, 127.0.0.1 only.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);

ParseServer.startApp({
  appId: process.env.APP_ID || 'anonimous',
  masterKey: process.env.MASTER_KEY || 'anonimous-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://anonimous:anonimous@127.0.0.1:5432/anonimous',
  serverURL: `http://127.0.0.1:${port}/parse`,
  mountPath: '/parse',
  host: '127.0.0.1',
  port,
  // The app creates its own classes (Ads, Conversation, MessageParse, PushStore).
  allowClientClassCreation: true,
  // A chat loads the other user.
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: path.join(__dirname, 'files') }),
  // The app asks for ads within 100 km, newest first (whereWithinKilometers sends $nearSphere with
  // $maxDistance). The PostgreSQL adapter orders $nearSphere by distance in place of the asked
  // order; $centerSphere holds the same area with no order of its own.
  cloud: Parse => {
    Parse.Cloud.beforeFind('Ads', request => {
      const location = request.query._where.location;
      if (location && location.$nearSphere && location.$maxDistance !== undefined) {
        const point = location.$nearSphere;
        request.query._where.location = {
          $geoWithin: { $centerSphere: [[point.longitude, point.latitude], location.$maxDistance] },
        };
      }
    });
  },
});
