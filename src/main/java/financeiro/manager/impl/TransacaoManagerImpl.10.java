package financeiro.manager.impl;
import base.cache.CacheServerBase;
import base.persistencia.tables.basicos.DataFeriado;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.Transacao;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements
		TransacaoManager {

	
	/**
	 * get vencimentos
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento4(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		// All of these fields are required. A number of installments of zero or less returns an
		// empty list.
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		/**
		 * mes inicio -1, porque mes comeca em zero
		 */
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio() - 1;
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month so a current day such as 31 cannot roll a shorter
		// start month into the next one.
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		// A due day beyond the month end is clamped to the last day. Example: due 31 in February
		// 2023 gives 28 Feb.
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		Date dataAux = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
				dataAux = data;
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				// Day 1 is set before adding a month so the add cannot clamp, and the due day is
				// then reapplied from diaVencimento. Example: due 31 gives 31 Jan, then 28 Feb
				// (clamped), then 31 Mar, not 28 Mar.
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
				dataAux = data;
			}
			
			if ("DIA_UTIL".equals(formaPagamento.getTipoVencimento()))
			{
				// In this mode the due day is a count of business days, not a calendar day.
				// Example: due day 5 gives the fifth business day counted from the 1st of that
				// month.
				data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
			}
			
			if ("VENCIMENTO_UTIL".equals(formaPagamento.getTipoVencimento()))
			{
				data = getProximoDiaUtilFeriado(data, this, usuario);
			}
			
			if ("VENCIMENTO_UTIL_ANT".equals(formaPagamento.getTipoVencimento()))
			{
				data = getDiaUtilAnteriorFeriado(data, this, usuario);
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
			
			// When the business-day adjustment moved the date into another month, the next
			// installment is stepped from the unadjusted date instead, so no month is skipped or
			// repeated. Example: 31 (Saturday) moved to 2 of the next month; stepping continues
			// from 31.
			if (DateUtil.getMesCalendario(data) != DateUtil.getMesCalendario(dataAux))
				data = dataAux;
		}
		
		// Only the first installment takes dataPrimeiraParcela. The others keep dates stepped from
		// mesInicio and anoInicio.
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	/**
	 * Gera os vencimentos sem ajuste para dia util
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public ArrayList<Transacao> getVencimentos3(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		// Same stepping as getVencimentosFormaPagamento4, but with no business-day adjustment of
		// any kind.
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		/**
		 * mes inicio -1, porque mes comeca em zero
		 */
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio() - 1;
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		Date dataAux = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
				dataAux = data;
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
				dataAux = data;
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
			
			if (DateUtil.getMesCalendario(data) != DateUtil.getMesCalendario(dataAux))
				data = dataAux;
		}
		
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	
	/**
	 * get vencimentos
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento5(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio();
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
			}
			
			if ("DIA_UTIL".equals(formaPagamento.getTipoVencimento()))
			{
				data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
			}
			
			if ("VENCIMENTO_UTIL".equals(formaPagamento.getTipoVencimento()))
			{
				data = getProximoDiaUtilFeriado(data, this, usuario);
			}
			
			if ("VENCIMENTO_UTIL_ANT".equals(formaPagamento.getTipoVencimento()))
			{
				data = getDiaUtilAnteriorFeriado(data, this, usuario);
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
		}
		
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	/**
	 * get ultimo dia de fevereiro
	 * @param ano
	 * @return
	 */
	public Date getUltimoDiaFevereiro(int ano) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Month 2 is March in the zero-based Calendar, so one day back from 1 March is the last
		// day of February. Example: 2024 gives 29 Feb, 2023 gives 28 Feb.
		calendar.set(Calendar.MONTH, 2);
		calendar.set(Calendar.YEAR, ano);
		calendar.add(Calendar.DATE, -1);
		return DateUtil.getSQLDate(calendar.getTime());
	}
	
	/**
	 * Retorna a data do dia util
	 * @param data
	 * @param manager
	 * @return
	 */
	public static Date getContaDiaUtil(Date data, ObjectManager manager, Usuario usuario, boolean isConsiderarSabado) throws RemoteException, GenericException
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		// The day of month becomes the count. Example: a date on the 5th asks for the fifth
		// business day from the 1st.
		int numeroDiaUtil = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		return getContaDiaUtil(DateUtil.getSQLDate(calendar.getTime()), numeroDiaUtil, manager, usuario, isConsiderarSabado);
	}
	
	
	/**
	 * Retorna o n dia util baseado na data
	 * @param data
	 * @param numeroDiasUteis
	 * @param manager
	 * @return
	 */
	public static Date getContaDiaUtil(Date data, int numeroDiasUteis, ObjectManager manager, Usuario usuario, boolean isConsiderarSabado) throws RemoteException, GenericException
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		int numeroDiaUtil = numeroDiasUteis;
		boolean inicio = true;

		while (numeroDiaUtil > 0)
		{
			// The start day is tested without advancing, so a start date that is itself a business
			// day counts as the first. A count of zero or less returns the date unchanged. The
			// result can fall past the starting month.
			if (inicio) {
				inicio = false;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			boolean isFeriado = dataIsFeriado(calendar,manager,usuario);
			// DAY_OF_WEEK 7 is Saturday and 1 is Sunday. Saturday counts as a business day only
			// when isConsiderarSabado is true.
			boolean isSabado = calendar.get(Calendar.DAY_OF_WEEK) == 7 && !isConsiderarSabado;
			boolean isDomingo = calendar.get(Calendar.DAY_OF_WEEK) == 1;
			boolean isUtil = (!isDomingo && !isSabado && !isFeriado);
			
			if (isUtil)
			{
				numeroDiaUtil--;
			}
		}
		
		return new Date(calendar.getTimeInMillis());
	}
	
	/**
	 * Verfica se a data eh feriado
	 * @param calendar
	 * @param manager
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public static boolean dataIsFeriado(Calendar calendar, ObjectManager manager, Usuario usuario) throws GenericException, RemoteException {
		// This changes the time fields of the caller's calendar, which the caller keeps using.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());
		df.setData(new Date(calendar.getTimeInMillis()));
		// Holiday rows with nao_financeiro = 1 are ignored; a null value counts as 0.
		ArrayList<DataFeriado> feriados = manager.findByOthersFields(df, usuario, " coalesce(df.nao_financeiro, 0) <> 1 ", null, null);
		if (feriados != null && !feriados.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Retorna um intervalo de dias baseado na quantidade passada como parametro, caso a data não seja feriado
	 * @param manager
	 * @param usuario
	 * @param idOrg
	 * @param numberOfDatesToGenerate
	 * @param fromDate
	 * @param allowedDaysOfWeek
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public static List<Date> gerarIntervaloDatasEmDiasEspecificos(ObjectManager manager, Usuario usuario, Integer idOrg,
			int numberOfDatesToGenerate, 
			Date fromDate,
			int... allowedDaysOfWeek) throws GenericException, RemoteException {

		if (allowedDaysOfWeek == null || allowedDaysOfWeek.length == 0 || fromDate == null
				|| numberOfDatesToGenerate <= 0 || idOrg == null) {
			// Invalid input yields null, not an empty list.
			return null;
		} else {
			
			List<Date> datas = new ArrayList<Date>(0);
			Calendar cal = Calendar.getInstance();
			int i = 0;
			
			do {
				
				// Offset 0 is fromDate itself, so fromDate is included when it qualifies.
				Date dt = DateUtil.adicionaDias(fromDate, i);
				cal.setTime(dt);

				// Days of week use the Calendar numbering (1 Sunday to 7 Saturday). At least one
				// value in that range must be given, or the loop never ends.
				if (StringUtil.in(cal.get(Calendar.DAY_OF_WEEK), allowedDaysOfWeek)) {
					
					DataFeriado df = new DataFeriado();
					df.setId_org(idOrg);
					df.setData(dt);
					
					try {
						// Any holiday row for that organisation and date excludes the day,
						// whatever its nao_financeiro value.
						df = (DataFeriado) manager.findByPrimaryKey(df, usuario);
						if(df==null) {
							datas.add(dt);
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}					
				}

				i++;
				
			} while (datas.size() < numberOfDatesToGenerate);
			
			return datas;
						
		}

	}
	
	/**
	 * Retorna o próximo dia util
	 * @param data
	 * @param manager
	 * @return
	 */
	public static Date getProximoDiaUtilFeriado(Date data, ObjectManager manager, Usuario usuario) {
		
		if (data == null)
		{
			return data;
		}
		
		// Results are cached by input date, so a later change to the holidays is not seen for
		// dates already resolved.
		Date dataCached = CacheServerBase.getInstance().getProximoDiaUtilCached(data);
		if (dataCached != null)
			return dataCached;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());
		
		try
		{
			ArrayList<DataFeriado> feriados;
			
			int mes = 	calendar.get(Calendar.MONTH) + 1;
			String where = 	" month(data) = " + mes + " and year(data) = " + calendar.get(Calendar.YEAR) + 
							" and coalesce(df.nao_financeiro, 0) <> 1 ";
			
			feriados = manager.findByOthersFields(df, usuario, where, "data", null);
			
			boolean diaUtil = true;
			while (diaUtil)
			{
				int mesUtil = 	calendar.get(Calendar.MONTH) + 1;
				// Holidays are loaded one month at a time and reloaded only when the walk crosses
				// into another month.
				if (mesUtil != mes) {
					where = 	" month(data) = " + mesUtil + " and year(data) = " + calendar.get(Calendar.YEAR) + " ";
					feriados = manager.findByOthersFields(df, usuario, where, "data", null);
					mes = mesUtil;
				}
				
				System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
				
				// encerra a iteracao casa nao eh sabado e nem domingo
				if (calendar.get(Calendar.DAY_OF_WEEK) != 7 && calendar.get(Calendar.DAY_OF_WEEK) != 1)
				{
					diaUtil = false;
					// Holidays come ordered by data, so consecutive holidays later in the list are
					// still matched after an advance in the same pass. Example: date 24 with
					// holidays 24 and 25 ends on 26. A weekend reached this way is checked on the
					// next outer pass.
					for (final DataFeriado dataFeriado : feriados)
					{
						System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
						if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
						{
							calendar.add(Calendar.DATE, 1);
							diaUtil = true;
						}
					}
				}
				else
				{
					calendar.add(Calendar.DATE, 1);
				}	
				
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (GenericException e)
		{
			e.printStackTrace();
		}
		
		Date proximoDiaUtil =  DateUtil.getSQLDate(calendar.getTime());
		CacheServerBase.getInstance().addProximoDiaUtil(data, proximoDiaUtil);
		
		return proximoDiaUtil;
	}	
	
	public static Date getProximoDiaUtilFeriadoV2(Date data, ObjectManager manager, Usuario usuario) throws RemoteException, GenericException {
		
		if (data == null) {
			return data;
		}
		
		Date dataCached = CacheServerBase.getInstance().getProximoDiaUtilCached(data);			
		if (dataCached != null) {
			return dataCached;
		}
	
		boolean fezTroca = false;
		String direcao = "FRENTE";
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());		
			
		ArrayList<DataFeriado> feriados;
		
		int mes = 	calendar.get(Calendar.MONTH) + 1;
		String where = 	" month(data) = " + mes + " and year(data) = " + calendar.get(Calendar.YEAR) +
						" and coalesce(df.nao_financeiro, 0) <> 1 ";
		
		feriados = manager.findByOthersFields(df, usuario, where, "data", null);
		
		boolean diaUtil = true;
		while (diaUtil) {
			
			int mesUtil = 	calendar.get(Calendar.MONTH) + 1;
			
			if (mesUtil != mes) {
				
				mesUtil--;
				
				where = 	" month(data) = " + mesUtil + " and year(data) = " + calendar.get(Calendar.YEAR) + " ";
				feriados = manager.findByOthersFields(df, usuario, where, "data", null);
				
				if(fezTroca) {
					throw new GenericException("Nenhuma data disponível dentro do mês '"+mes+"'");
				}else {
					fezTroca = true;
					// The first month crossing reverses the walk once; the step back lands on the
					// last day of the starting month. A second crossing throws.
					direcao = (direcao.equals("FRENTE"))?"VOLTA":"FRENTE";
					calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
				}				
			}
			
			System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
			
			// encerra a iteracao casa nao eh sabado e nem domingo
			if (calendar.get(Calendar.DAY_OF_WEEK) != 7 && calendar.get(Calendar.DAY_OF_WEEK) != 1)
			{
				diaUtil = false;
				for (final DataFeriado dataFeriado : feriados)
				{
					System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
					if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
					{
						calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
						diaUtil = true;
					}
				}
			}
			else
			{
				calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
			}	
			
		}
		
		Date proximoDiaUtil = DateUtil.getSQLDate(calendar.getTime());
		CacheServerBase.getInstance().addProximoDiaUtil(data, proximoDiaUtil);
		
		return proximoDiaUtil;
	}	
	
	
	/**
	 * Retorna o dia util anterior
	 * @param data
	 * @param manager
	 * @return
	 */
	
	public static Date getDiaUtilAnteriorFeriado(Date data, ObjectManager manager, Usuario usuario)
	{
		if (data == null)
			return data;
		
		Date dataCached = CacheServerBase.getInstance().getAnteriorDiaUtilCached(data);
		if (dataCached != null)
			return dataCached;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		// verifica se eh fim de semana no primeiro dia do mes
		if (!((calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1) && calendar.get(Calendar.DATE) == 1))
		{
			DataFeriado df = new DataFeriado();
			df.setId_org(usuario.getId_org());
			try
			{
				String where = 	" month(data) = " + (calendar.get(Calendar.MONTH) + 1) + " and year(data) = " + calendar.get(Calendar.YEAR) + 
								" and coalesce(df.nao_financeiro, 0) <> 1";
				ArrayList<DataFeriado> feriados = manager.findByOthersFields(df, usuario, where, "data", null);
				int mesAtual = calendar.get(Calendar.MONTH) + 1;
				
				int mesAlterado;
				boolean diaUtil = true;
				while (diaUtil)
				{
					System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
					if (calendar.get(Calendar.DAY_OF_WEEK) != 7 && calendar.get(Calendar.DAY_OF_WEEK) != 1)
					{
						diaUtil = false;
						for (final DataFeriado dataFeriado : feriados)
						{
							System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
							if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
							{
								calendar.add(Calendar.DATE, -1);
								mesAlterado = calendar.get(Calendar.MONTH) + 1;
								// Walking back past the start of the month returns the original
								// date unchanged, and nothing is cached for it.
								if (mesAlterado != mesAtual)
									return data;
								
								diaUtil = true;
							}
						}
					}
					else
					{
						calendar.add(Calendar.DATE, -1);
						mesAlterado = calendar.get(Calendar.MONTH) + 1;
						if (mesAlterado != mesAtual)
							return data;
					}
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (GenericException e)
			{
				e.printStackTrace();
			}
			
			Date diaUtilAnterior =  DateUtil.getSQLDate(calendar.getTime());
			CacheServerBase.getInstance().addAnteriorDiaUtil(data, diaUtilAnterior);
			
			return diaUtilAnterior;
		}
		else
		{
			return getProximoDiaUtilFeriado(data, manager, usuario);
		}
	}
	
	
	/**
	 * find transacoes
	 * @param transacao
	 * @param dataVencimentoInicio
	 * @param dataVencimentoFim
	 * @param dataPagamentoInicio
	 * @param dataPagamentoFim
	 * @param considerarPlanosContaDerivados
	 * @param codigoPlanoConta
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<Transacao> findTransacoes(Transacao transacao,
			Date dataVencimentoInicio, Date dataVencimentoFim,
			Date dataPagamentoInicio, Date dataPagamentoFim,
			boolean considerarPlanosContaDerivados, String codigoPlanoConta,
			Usuario usuario) throws RemoteException, GenericException
	{
		// The always-true start lets every optional filter begin with "and".
		String where = " 1=1 ";
		
		if (dataVencimentoInicio != null)
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
		
		if (dataVencimentoFim != null)
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
		
		if (dataPagamentoFim != null || dataPagamentoInicio != null)
		{
			// A transaction matches when at least one ATIVO receipt falls in the payment range.
			String strRecebimento = " and t.id_transacao in (select tr.id_transacao from tb_transacao_recebimento tr where ";
			
			String str = " tr.status = 'ATIVO' ";
			if (dataPagamentoInicio != null)
				str += " and tr.data_recebimento >= '" + Util.dateFormat.format(dataPagamentoInicio) + "' ";
		
			if (dataPagamentoFim != null)
				str += " and tr.data_recebimento <= '" + Util.dateFormat.format(dataPagamentoFim) + "' ";
			
			where += strRecebimento + str + ")";
		}
		
		if (codigoPlanoConta != null)
		{
			// escapa aspas simples para o literal SQL
			String codigo = codigoPlanoConta.replace("'", "''");
			if (considerarPlanosContaDerivados)
				where += " and pc.codigo like '" + codigo + "%'";
			else
				where += " and pc.codigo = '" + codigo + "'";
		}
			
		return QueryFactory.getInstance().newInstance(Transacao.class).select(transacao, where, " t.data_vencimento ");
	}
}
