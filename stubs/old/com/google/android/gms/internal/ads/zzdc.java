// Stand-in for the play-services-ads internal state class com.google.android.gms.internal.ads.zzdc:
// only the integral fields that ahb reads and writes.
package old.com.google.android.gms.internal.ads;

final class zzdc {
    long zzob, zzoc, zzod, zzoe, zzof, zzog, zzoh, zzoi, zzoj, zzok, zzol, zzom, zzoo, zzop, zzoq, zzor,
        zzos, zzot, zzou, zzov, zzow, zzox, zzoy, zzoz, zzpa, zzpb, zzpc, zzpd, zzpe, zzpg, zzph, zzpi,
        zzpj, zzpk, zzpl, zzpm, zzpn, zzpo, zzpp, zzpq, zzpr, zzpt, zzpu, zzpw, zzpx, zzpy, zzpz, zzqb,
        zzqc, zzqd, zzqf, zzqg, zzqh, zzqi, zzqj, zzqk, zzql, zzqm, zzqn, zzqo, zzqp, zzqq, zzqr, zzqs,
        zzqt, zzqu, zzqv, zzqw, zzqx, zzqy, zzqz, zzra, zzrb, zzrc, zzrd, zzre, zzrf, zzrh, zzri, zzrj,
        zzrk, zzrl, zzrm, zzro, zzrp, zzrq, zzrr, zzrs, zzrt, zzru, zzrv, zzrw, zzrx, zzry, zzrz, zzsa,
        zzsb, zzsc, zzsd, zzse, zzsf, zzsh, zzsi, zzsj, zzsk, zzsl, zzsm, zzsn, zzso, zzsp, zzsq, zzsr,
        zzss, zzst, zzsu, zzsv, zzsw, zzsx, zzsy, zzsz, zzta, zztb, zztc, zztd, zzte, zztf, zztg, zzth,
        zzti, zztj, zztk, zztl, zztm, zztn, zzto, zztp, zztq, zztr, zzts, zztu, zztv, zztw, zztx, zzty,
        zztz, zzua, zzuc, zzud, zzue, zzuf, zzug, zzuh, zzui, zzuj;
}
